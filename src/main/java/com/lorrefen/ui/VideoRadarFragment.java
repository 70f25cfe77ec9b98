/*
 * Builds the video radar screen by swapping the container's contents for an action bar layout with
 * a list layout placed under it. It then sets the title to the video radar string and sends the
 * side-menu click to goMainAction on the hosting MainActivity. Unlike the update screen, the right
 * action icon stays visible and forwards its click to MainActivity.rightAction. onCreateView does
 * the layout work and then calls onViewCreated itself with the container, so the view lookups find
 * the views it has just added.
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

public class VideoRadarFragment extends BaseFragment {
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

        Logger.i("container: " + container.getClass().getName() + " tag: " + container.getTag());

        // The base view is kept before the container is emptied and is what gets returned, but it
        // is not placed in the container here.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // remove all the views
        container.removeAllViews();

        // add the actionbar layout
        FrameLayout actionbar_layout = (FrameLayout) inflater.inflate(R.layout.normal_action_bar_layout, container, false);

        // The inflater builds these params from the container because it was passed as root
        // without attaching, so the container must be a RelativeLayout for this cast to hold.
        RelativeLayout.LayoutParams layout_params = (RelativeLayout.LayoutParams) actionbar_layout.getLayoutParams();
        layout_params.alignWithParent = true;
        layout_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(actionbar_layout, layout_params);

        // add the pager layout
        View pagerLayout = inflater.inflate(R.layout.amazing_list_layout, container, false);

        // The rule anchors the list below search_layout from the action bar, which only works
        // because the action bar is already in the container.
        layout_params = (RelativeLayout.LayoutParams) pagerLayout.getLayoutParams();
        // place below the search layout in the actionbar layout.
        layout_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pagerLayout, layout_params);

        // Called with the container, not rootView, because the title and icon views live in the
        // action bar just added to it.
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

        // Needs an attached fragment, because getActivity() is dereferenced here.
        Logger.i("VideoRadarFragment", "onViewCreated: " + getActivity().getString(R.string.side_menu_video_radar));
        // show the title in action bar
        TextView title = (TextView) view.findViewById(R.id.search);
        title.setText(R.string.side_menu_video_radar);

        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        mGoSideAction.setImageResource(R.drawable.icon_sidebar_main);
        // The right action keeps the visibility set by the layout, so it can receive clicks here.
        mRightAction = (ImageView) view.findViewById(R.id.right_action);

        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity a = getActivity();
                // A host that is not a MainActivity, or a null activity after detaching, makes the
                // click a no-op.
                if (a instanceof MainActivity) {
                    ((MainActivity) a).goMainAction();
                }
            }
        });

        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed argument 3 to MainActivity.rightAction, under the same host
                // check.
                Activity a = getActivity();
                if (a instanceof MainActivity) {
                    ((MainActivity) a).rightAction(3);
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
