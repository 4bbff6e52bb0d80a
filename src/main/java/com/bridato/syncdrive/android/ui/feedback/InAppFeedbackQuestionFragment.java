package com.bridato.syncdrive.android.ui.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.gui.fragments.AbstractBaseFragment;
import com.bridato.syncdrive.android.ui.gui.fragments.FragmentsReplaceableInterface;

/**
 * The first feedback page: asks whether the user wants to tell how the transfer went. Yes opens
 * the comments page; No ends the feedback.
 */
public class InAppFeedbackQuestionFragment extends AbstractBaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_in_app_feedback_question, container, false);
        view.findViewById(R.id.feedback_submit).setOnClickListener(this);
        view.findViewById(R.id.feedback_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Bundle next = null;
        if (v.getId() == R.id.feedback_submit) {
            next = new Bundle();
            next.putString("name", InAppFeedbackCommentsFragment.TAG);
        }
        mLog.d("InAppFeedbackQuestion", "answer: %s", next == null ? "no" : "yes");
        ((FragmentsReplaceableInterface) getActivity()).replaceFragment(next);
    }
}
