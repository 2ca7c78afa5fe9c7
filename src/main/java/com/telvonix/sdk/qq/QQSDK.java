/*
 * Lazily created singleton that opens a QQ group join in two ways. Given a TPFSdkInfo with
 * QQGroup_Key, it fires a view intent whose mqqopensdkapi URI embeds a URL-encoded group link
 * ending in that key. Without a key, it first checks that the QQ client package is installed, then
 * posts a QQConfigRequest. That request fetches the key asynchronously and calls back into
 * joinQQGroup(TPFSdkInfo), or into joinQQGroupResult, whose body is empty.
 */
package com.telvonix.sdk.qq;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.telvonix.sdk.TPFSdk;
import com.telvonix.sdk.define.TPFSdkInfo;

import java.util.List;

class QQSDK {
    
    private static final String TAG = "TPF_QQ";
    private static QQSDK instance;
    private QQSDK() {
    }
    
    /**
     * Double-checked creation under the class lock, so concurrent first calls build one instance.
     */
    static QQSDK getInstance() {
        if (instance == null) {
            synchronized (QQSDK.class) {
                if (instance == null) {
                    instance = new QQSDK();
                }
            }
        }
        return instance;
    }
    
    public boolean joinQQGroup(TPFSdkInfo data) {
        String key = data.getString("QQGroup_Key");
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));// Group's key
        // startActivity throws when no installed app handles the URI; the catch turns that into
        // false.
        try {
            TPFSdk.getInstance().getContext().startActivity(intent);
            Log.d(TAG, "joinQQGroup(TPFSdkInfo data): 拉起手Q成功");
            return true;
        } catch (Exception e) {
        	 Log.d(TAG, "joinQQGroup(TPFSdkInfo data): 未安装手Q或安装的版本不支持");
        }
        
        return false;
    }
    
    public boolean joinQQGroup() {
        if (!isQQClientAvailable(TPFSdk.getInstance().getContext())) {
            return false;
        }

        // Returns true once the request is posted, before any key arrives; the join itself happens
        // later in the request's callback.
        QQConfigRequest qqConfigRequest = new QQConfigRequest();
        qqConfigRequest.post();
        Log.d(TAG, "joinQQGroup(): 从中台获取QQ群KEY");
        return true;
    }
    
    public void joinQQGroupResult(String key) {}


    /**
     * Scans every installed package, logging each name, for an exact match on
     * com.tencent.mobileqq; a null list counts as not installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                Log.d(TAG, "isQQClientAvailable: " + pn);
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        Log.d(TAG, "isQQClientAvailable: 手Q未安装");
        return false;
    }
}
