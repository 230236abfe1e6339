/*
 * Parses a package-list reply. The constructor calls parse() at once: it reads the integer "rc"
 * field and, when it is 0, maps the "shoplist" array to ResourcePackage objects with Gson. Both
 * getters call parse() again, and the parsed flag turns those calls into no-ops once a run has
 * finished.
 */
package com.cydelor.shop.data.parse;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.util.LogUtil;
import com.cydelor.shop.model.ResourcePackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResListsResponse extends BaseResponse {

    private String tag = "ResListsResponse";
    private List<ResourcePackage> packages = new ArrayList<>();
    private int packageCount = 0;


    public ResListsResponse(String json) {
        super(json);
        parse();
    }


    @Override
    protected void parse() {
        if (!parsed) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                returnCode = jsonObject.getInt("rc");
                if (returnCode == 0) {
                    //parse packages
                    packages.clear();
                    JSONArray array = jsonObject.getJSONArray("shoplist");
                    Log.v("JSONArray array", array.toString());
                    Log.v(tag, array.toString());
                    Gson gson = new Gson();
                    // Gson returns a new list that replaces the field, so the clear() above only
                    // matters when reading the array throws before this line.
                    packages = gson.fromJson(array.toString(),new TypeToken<List<ResourcePackage>>(){}.getType());
                    Log.v("ResListsResponse", packages.toString());
                } else {
                    message = jsonObject.getString("message");
                    LogUtil.logError(tag, "%s", message);
                    // Returning here skips setting parsed, so each later getter call parses the
                    // JSON again and logs the message again.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The count is taken from whatever list is left, e.g. 0 when the JSON could not be
            // read; parsed is still set after an exception, so a bad payload is parsed once.
            if(packages!= null) packageCount = packages.size();
            parsed = true;
        }
    }

    public List<ResourcePackage> getPackages() {
        parse();
        return packages;
    }

    public int getPackageCount() {
        parse();
        return packageCount;
    }
}
