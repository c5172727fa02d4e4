// Stand-in for ShareSDK's PlatformDb, the user data a platform keeps after authorize().
package cn.sharesdk.framework;

public class PlatformDb {

    private String data = "{}";

    void importData(String json) {
        data = json == null ? "{}" : json;
    }

    /** The signed-in user's data as a JSON object string; "{}" while nobody is signed in. */
    public String exportData() {
        return data;
    }
}
