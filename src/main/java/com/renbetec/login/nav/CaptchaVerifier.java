/*
 * Runs captcha verification and turns its JSON result into a parameter map. startVerification
 * stores the callback and calls VerifyWebViewActivity.start. onVerifyResult parses the returned
 * extra and passes a map to the stored callback. buildAfsParams turns such a map into request
 * parameters. startVerification must run first, because the callback field is only set there.
 */
package com.renbetec.login.nav;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.renbetec.login.ui.VerifyWebViewActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the functionality of captcha verification.
 */
public class CaptchaVerifier {
    private IActivityCallback callback;

    public void startVerification(Activity activity, String requestId,
                                  String requestIdType, IActivityCallback callback) {
        this.callback = callback;
        VerifyWebViewActivity.start(activity, requestId, requestIdType);
    }

    /**
     * Only resultCode 200 is handled, and requestCode is not checked. If parsing throws, the
     * exception is printed and the callback still receives whatever was already put in the map,
     * possibly nothing.
     */
    public boolean onVerifyResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 200) {
            String verifyResult = data.getStringExtra("extra_result");
            Map<String, String> verifyResultMap = new HashMap<>();
            try {
                JSONObject jsonObject = new JSONObject(verifyResult);
                // When both keys exist, the "afs" branch wins. The session value is stored under
                // sessionID, and platform is fixed to "3".
                if (jsonObject.has("afs")) {
                    JSONObject afsJson = jsonObject.getJSONObject("afs");
                    if (afsJson != null) {
                        verifyResultMap.put("sessionID", afsJson.getString("session"));
                        verifyResultMap.put("sig", afsJson.getString("sig"));
                        verifyResultMap.put("token", afsJson.getString("token"));
                        verifyResultMap.put("scene", afsJson.getString("scene"));
                        verifyResultMap.put("platform", "3");
                    }
                } else if (jsonObject.has("recaptcha")) {
                    verifyResultMap.put("recaptcha", jsonObject.getString("recaptcha"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(1, verifyResultMap);
            return true;
        }
        return false;
    }

    /**
     * Reverses the mapping done in onVerifyResult. A recaptcha entry is copied on its own.
     * Otherwise, the fields go into a nested "afs" map and sessionID is renamed back to session.
     * For example, {sessionID:s, sig:g} yields afs={platform:"1", session:s, sig:g}. A null
     * verifyParams leaves params unchanged.
     */
    public static void buildAfsParams(Map<String, Object> params,
                                      Map<String, String> verifyParams) {
        if (verifyParams != null) {
            if (verifyParams.containsKey("recaptcha")) {
                params.put("recaptcha", verifyParams.get("recaptcha"));
            } else {
                Map<String, String> afs = new HashMap<>();
                // Platform defaults to "1" when absent, so a map built by the afs branch of
                // onVerifyResult keeps its "3".
                if (verifyParams.containsKey("platform")) {
                    afs.put("platform", verifyParams.get("platform"));
                } else {
                    afs.put("platform", "1");
                }
                if (verifyParams.containsKey("sessionID")) {
                    afs.put("session", verifyParams.get("sessionID"));
                }
                if (verifyParams.containsKey("sig")) {
                    afs.put("sig", verifyParams.get("sig"));
                }
                if (verifyParams.containsKey("token")) {
                    afs.put("token", verifyParams.get("token"));
                }
                if (verifyParams.containsKey("scene")) {
                    afs.put("scene", verifyParams.get("scene"));
                }
                params.put("afs", afs);
            }
        }
    }
}
