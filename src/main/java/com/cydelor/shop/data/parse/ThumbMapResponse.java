/*
 * Parses a thumbnail reply: when "rc" is 0 the "thumb" array becomes ShopResThumb objects, and
 * each one's image URL is copied in order into imageUrls.
 */
package com.cydelor.shop.data.parse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.util.LogUtil;
import com.cydelor.shop.model.ShopResThumb;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbMapResponse extends BaseResponse {

    private String tag = "ThumbMapResponse";

    private List<String> imageUrls = new LinkedList<>();
    private List<ShopResThumb> thumbs;

    /**
     * Unlike the package-list reply, nothing is parsed here; parsing first happens when
     * isSuccess() is called.
     */
    public ThumbMapResponse(String json) {
        super(json);
    }

    @Override
    protected void parse() {
        if (!parsed) {

            try {
                JSONObject jsonObject = new JSONObject(json);
                returnCode = jsonObject.getInt("rc");
                if (returnCode == 0) {
                    //parse thumbs
                    JSONArray array = jsonObject.getJSONArray("thumb");
                    Gson gson = new Gson();
                    thumbs = gson.fromJson(array.toString(),new TypeToken<List<ShopResThumb>>(){}.getType());
                } else {
                    message = jsonObject.getString("message");
                    LogUtil.logError(tag, "%s", message);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // thumbs stays null when rc is 0 but the array could not be read, leaving imageUrls
            // empty.
            if(thumbs!= null) {
                for (ShopResThumb thumb : thumbs) {
                    imageUrls.add(thumb.getImgurl());
                }
            }
            parsed = true;
        }
    }

    /**
     * This getter does not call parse(), so it returns an empty list until isSuccess() has run.
     */
    public List<String> getImageUrls() {
        return imageUrls;
    }
}
