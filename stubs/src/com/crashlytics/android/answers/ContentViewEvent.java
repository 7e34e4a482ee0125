/*
 * Stand-in for the Fabric Answers content view event (com.crashlytics.android.answers.ContentViewEvent): not
 * served here; it only holds the content name, type, id and attributes that Answers records.
 */
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    private String contentName;
    private String contentType;
    private String contentId;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent{contentName=" + contentName + ", contentType=" + contentType
                + ", contentId=" + contentId + ", attributes=" + customAttributes + "}";
    }
}
