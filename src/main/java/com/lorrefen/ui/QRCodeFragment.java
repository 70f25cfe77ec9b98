/*
 * Shows the QR-code page inside a host RelativeLayout. onCreateView replaces the container's
 * children with the shared action bar and the QR content, then calls onViewCreated itself on that
 * container, so every lookup searches the views just added. onViewCreated titles the bar, hides
 * the right icon, turns the side-menu button into a back button with a widened tap area, and wires
 * the scan button to open CaptureActivity. The bar's back button and the system back both return
 * to the main page through MainActivity.goMainAction, but only when MainActivity is the host.
 */
package com.lorrefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrefen.R;
import com.lorrefen.base.BaseFragment;
import com.lorrefen.base.HandleAction;
import com.lorrefen.qr.CaptureActivity;
import com.lorrefen.util.log.Logger;
import com.lorrefen.widget.CustomTouchDelegate;

public class QRCodeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Only stored and handed back by the getter and setter below; nothing in this class invokes
     * it.
     */
    private HandleAction mHandleActionListener;
    private ImageView mRightAction;
    private ImageView mGoSideAction;
    private View mMainPannel;
    private Button mBtnScanStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The casts below assume container is a RelativeLayout; a null container would already
        // fail at this log line.
        Logger.i("container: " + container.getClass().getName());
        // The base view is returned to the framework unchanged, while the visible page is built
        // directly in the container.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clearing first means the container holds only this fragment's bar and content, whatever
        // it showed before.
        container.removeAllViews();
        // Inflating with the container as root but attachToRoot false gives the bar
        // RelativeLayout.LayoutParams, which the cast on the next line needs.
        FrameLayout bar_layout = (FrameLayout) inflater.inflate(R.layout.normal_action_bar_layout, container, false);
        RelativeLayout.LayoutParams bar_params = (RelativeLayout.LayoutParams) bar_layout.getLayoutParams();
        bar_params.alignWithParent = true;
        bar_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        container.addView(bar_layout, bar_params);
        View pager_layout = inflater.inflate(R.layout.side_frag_qr_layout, container, false);
        RelativeLayout.LayoutParams pager_params = (RelativeLayout.LayoutParams) pager_layout.getLayoutParams();
        // Places the QR content under the search_layout view, the same view later used as the
        // panel for the touch delegate.
        pager_params.addRule(RelativeLayout.BELOW, R.id.search_layout);
        container.addView(pager_layout, pager_params);
        // Called by hand with the container, so the findViewById calls in onViewCreated find the
        // bar and content just added rather than searching the base view.
        onViewCreated(container, savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.i("QRCodeFragment", "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        TextView searchText = (TextView) view.findViewById(R.id.search);
        searchText.setText(R.string.side_menu_QR_code);

        View rightIcon = view.findViewById(R.id.right_action);
        if (rightIcon != null) {
            rightIcon.setVisibility(View.GONE);
        }

        findViewsById(view);

        // The side-menu button is reused as a back button: its image becomes the back arrow and
        // its click returns to the main page.
        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        mGoSideAction.setImageResource(R.drawable.btn_action_bar_back);
        mMainPannel = view.findViewById(R.id.search_layout);
        mGoSideAction = (ImageView) view.findViewById(R.id.go_side_menu);
        // The task from getTouchDelegateAction is posted to the panel's queue, so it runs later on
        // the UI thread, after the new views have had a chance to lay out; the four numbers are
        // passed through as given.
        mMainPannel.post(CustomTouchDelegate.getTouchDelegateAction(mMainPannel, mGoSideAction, 10, 10, 50, 50));
        mRightAction = (ImageView) view.findViewById(R.id.right_action);

        mGoSideAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // With any other host activity this tap does nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).goMainAction();
                }
            }
        });

        mRightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setupListener();

    }


    /**
     * Must run before setupListener, which dereferences mBtnScanStart.
     */
    private void findViewsById(View view) {
        mBtnScanStart = (Button) view.findViewById(R.id.btn_scan_start);
    }

    private void setupListener() {
        mBtnScanStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start capture intent
                Intent intent = new Intent(getActivity(), CaptureActivity.class);
                // No result is requested, so this fragment gets nothing back from the scan.
                startActivity(intent);
            }
        });
    }

    public HandleAction getHandleActionListener() {
        return mHandleActionListener;
    }

    public void setHandleActionListener(HandleAction mHandleActionListener) {
        this.mHandleActionListener = mHandleActionListener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, then the host is asked to go to the main page, the same as
        // the bar's back button.
        super.onBackPressed();
        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).goMainAction();
        }
    }

}
