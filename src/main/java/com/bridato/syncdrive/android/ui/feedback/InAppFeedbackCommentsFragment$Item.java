package com.bridato.syncdrive.android.ui.feedback;

/**
 * One answer of the feedback list: its id (the cancel answers are numbered), its text and whether
 * the user ticked it. An answer whose text ends with "*" asks for a comment too.
 */
class InAppFeedbackCommentsFragment$Item {
    final InAppFeedbackCommentsFragment fragment;
    private final int id;
    private final String text;
    private boolean selected;

    InAppFeedbackCommentsFragment$Item(InAppFeedbackCommentsFragment fragment, int id, String text) {
        this.fragment = fragment;
        this.id = id;
        this.text = text;
    }

    InAppFeedbackCommentsFragment$Item(InAppFeedbackCommentsFragment fragment, String text) {
        this(fragment, -1, text);
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean needsText() {
        return text != null && text.endsWith("*");
    }
}
