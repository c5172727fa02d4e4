// Stand-in for ShareSDK's Platform: no social client is installed here, so authorize() and share() fail unless a test sets testResult.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;

    /** Outcomes a test may pick for authorize() and share(). */
    public enum Result { COMPLETE }

    /**
     * Test hook, never set by app code. null (the default): the client is not installed, so
     * authorize()/share() end in onError. COMPLETE: every later authorize()/share() completes, until
     * the test resets it.
     */
    public static volatile Result testResult;

    /** Test hook: the JSON user data (openid, unionid, nickname, gender, icon...) a completed authorize() stores in getDb(). */
    public static volatile String testUserData;

    /** The last share() call's params and platform name, for a test to inspect. */
    public static volatile ShareParams lastShareParams;
    public static volatile String lastSharePlatform;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        Result result = testResult;
        if (result == Result.COMPLETE) {
            db.importData(testUserData);
        }
        deliver(ACTION_AUTHORIZING, result);
    }

    public void share(ShareParams params) {
        lastShareParams = params;
        lastSharePlatform = name;
        deliver(ACTION_SHARE, testResult);
    }

    private void deliver(int action, Result result) {
        PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        if (result == Result.COMPLETE) {
            l.onComplete(this, action, new HashMap<String, Object>());
        } else {
            l.onError(this, action, new IllegalStateException(name + " client is not installed"));
        }
    }

    /** What one share() sends. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String imageUrl;
        private Bitmap imageData;
        private String url;
        private String siteUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageData() {
            return imageData;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
