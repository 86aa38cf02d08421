/*
 * Shows one page of a guide pager. The layout comes from the resource id given to setBgId, and
 * onPositionOffsetChange shifts two views at different speeds for a parallax effect as the pager
 * scrolls. On the page marked as last, the slow-moving view acts as an exit button that may open
 * the next screen and always finishes the guide activity.
 */
package com.bratelin.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratelin.R;
import com.bratelin.ui.activity.MainActivity;
import com.bratelin.ui.activity.account.login.LoginActivity;

public class GuideFragment extends Fragment{

    private static final String TAG = GuideFragment.class.getSimpleName() + " --- ";

    private boolean mIsLastFragment;

    private int mBgId;

    private View mMoveFastView;
    private View mMoveSlowView;

    private static final int OFFSET = 1000;//快速滑动view的初始偏移
    private static final float SLOW_RATE = 0.432f;//慢速滑动view的速率
    private Intent mIntent;

    /**
     * Both setters return this for chaining and must run before onCreateView, which reads the flag
     * and the layout id.
     */
    public GuideFragment setIsLastFragment(boolean isLastFragment) {
        mIsLastFragment = isLastFragment;
        return this;
    }

    public GuideFragment setBgId(int bgId){
        mBgId = bgId;
        return this;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the launching intent so its extras can be copied onto the next screen's intent.
        mIntent = activity.getIntent();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mBgId, null);
        mMoveFastView = view.findViewById(R.id.move_fast_view);
        mMoveSlowView = view.findViewById(R.id.move_slow_view);
        if (mIsLastFragment){
            mMoveSlowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With isReshow set the guide only closes; otherwise isLogin picks
                    // MainActivity or LoginActivity, and all launching extras are copied onto that
                    // intent.
                    if (!getActivity().getIntent().getBooleanExtra("isReshow",false)) {
                        Intent intent;
                        boolean isLogin = getActivity().getIntent().getBooleanExtra("isLogin",false);
                        if (isLogin){
                            intent = new Intent(getActivity(), MainActivity.class);
                        }else{
                            intent = new Intent(getActivity(), LoginActivity.class);
                        }
                        intent.putExtras(mIntent);
                        startActivity(intent);
                    }
                    getActivity().finish();
                }
            });
        }
        return view;
    }

    public void onPositionOffsetChange(float positionOffset){
        // Example: at positionOffset 0.5 the fast view moves 500 px left and the slow view 500 ×
        // 0.432 = 216 px; both views must already be set by onCreateView.
        float fastOffset = OFFSET * positionOffset;
        float slowOffset = OFFSET*positionOffset*SLOW_RATE;

       mMoveFastView.setTranslationX(-fastOffset);
       mMoveSlowView.setTranslationX(-slowOffset);
    }
}
