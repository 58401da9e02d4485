/*
 * Reads the country list bundled in the app's assets and parses it with Gson into country id and
 * code pairs. The file is read on each fromAsset call.
 */
package com.renbetec.otc.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbetec.app.HuobiApplication;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A country of the bundled list assets/otc_country.json (id and ISO alpha code).
 */
@Data
public class OtcCountryInfo {
    private String id;
    private String alpha_code;

    public static List<OtcCountryInfo> fromAsset() {
        // try-with-resources closes the reader and its stream on both success and failure.
        try (Reader reader = new InputStreamReader(HuobiApplication.getInstance().getAssets().open("otc_country.json"), "UTF-8")) {
            List<OtcCountryInfo> list = new Gson().fromJson(reader, new TypeToken<List<OtcCountryInfo>>() {}.getType());
            // An empty file gives null from Gson, turned into an empty list.
            return list == null ? new ArrayList<>() : list;
        } catch (Exception e) {
            // Any failure, such as a missing asset or bad JSON, yields an empty list instead of
            // throwing.
            return new ArrayList<>();
        }
    }
}
