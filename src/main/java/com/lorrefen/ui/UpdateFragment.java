/*
 * Builds a screen by swapping the container's contents for an action bar layout with a list layout
 * placed under it, then wires up the action bar. The title shows the check-update string, the
 * side-menu icon calls goMainAction on the hosting MainActivity, and the right action icon is
 * hidden. onCreateView does the layout work and then calls onViewCreated itself with the
 * container, so the view lookups run against the views it has just added.
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.HandleAction;
import com.lorrefen.util.log.Logger;

public class UpdateFragment extends BaseFragment {

    private ImageView mGoSideAction;
    private ImageView mRightAction;

    private HandleAction mHandleActionListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // custom adding the additional actionbar layout

        Logger.i("container: " + container.getClass().getName());

        // The base view is taken before the container is emptied, and it is what this method
        // returns; it is not added to the container here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // remove all the views
        container.removeAllViews();

        // add the actionbar layout
        FrameLayout actionbar_layout = (FrameLayout) inflater.inflate(R.layout.normal_action_bar_layout, container, false);

        // Inflating with the container as root but without attaching gives the view layout params
        // made by the container, so this cast needs the container to be a RelativeLayout.
        // alignWithParent and ALIGN_PARENT_TOP pin the action bar to the top.
        RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) actionbar_layout.getLayoutParams();
        layout_params.alignWithParent = true;
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(actionbar_layout, layout_params);

        // add the pager layout
        View pagerLayout = inflater.inflate(R.layout.amazing_list_layout, container, false);

        // The list layout is placed below search_layout, which is a view inside the action bar, so
        // the action bar has to be added to the container first.
        layout_params = (RelativeLayout.LayoutParams) pagerLayout.getLayoutParams();
        // place below the search layout in the actionbar layout.
        layout_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pagerLayout, layout_params);

        // Passing the container rather than rootView is what lets findViewById reach the search,
        // go_side_menu and right_action views of the action bar.
        onViewCreated(container, savedInstanceState);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getActivity() must be non-null here, so the fragment has to be attached when this runs.
        Logger.i("UpdateFragment", "onViewCreated: " + getActivity().getString(R.string.side_menu_check_update));
        // show the title in action bar
        TextView title = (TextView) view.findViewById(R.id.search);
        title.setText(R.string.side_menu_check_update);

        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        mGoSideAction.setImageResource(R.drawable.icon_sidebar_main);
        mRightAction = (ImageView) view.findViewById(R.id.right_action);
        // GONE means the right action takes no space and cannot be clicked, although its listener
        // is still set below.
        mRightAction.setVisibility(View.GONE);

        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing when the host is not a MainActivity or the fragment is
                // detached, since instanceof is false for null.
                Activity a = getActivity();
                if (a instanceof MainActivity) {
                    ((MainActivity) a).goMainAction();
                }
            }
        });

        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same host check as the side-menu icon and passes the fixed argument 6
                // through to MainActivity.rightAction.
                Activity a = getActivity();
                if (a instanceof MainActivity) {
                    ((MainActivity) a).rightAction(6);
                }
            }
        });
    }

    public HandleAction getHandleActionListener() {
        return mHandleActionListener;
    }

    public void setHandleActionListener(HandleAction mHandleActionListener) {
        this.mHandleActionListener = mHandleActionListener;
    }
}
