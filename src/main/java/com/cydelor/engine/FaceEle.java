/*
 * Holds one face-part entry of a makeup pack, built from a JSON string by createByJson and handed
 * to the native engine. Entries come in two kinds. Warp entries carry only a mesh parameter in
 * orga[0]. All other entries carry an image name, an ORGBA list in orga and a Rect list in scSize.
 */
package com.cydelor.engine;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceEle implements Serializable {
    public String scImg;
    public int[] orga = new int[5];
    public int[] scSize = new int[4];
    public int filterType = 0;
    public int makeUpType = 0;
    public boolean isWarp = false;

    /**
     * Returns null only if the JSON cannot be parsed or an index error occurs; a non-numeric list
     * entry throws NumberFormatException to the caller. Missing keys yield 0 or an empty string,
     * and the later checks skip empty strings.
     */
    public static FaceEle createByJson(String jsonStr, float factor) {
        FaceEle faceEle = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            int makeUpType = json.optInt("MakeUp");
            // These six MakeUp values mark warp entries, which never read an image name, ORGBA or
            // Rect.
            if (makeUpType == 50
                    || makeUpType == 56
                    || makeUpType == 57
                    || makeUpType == 62
                    || makeUpType == 63
                    || makeUpType == 94) {

                faceEle = new FaceEle();
                faceEle.isWarp = true;
                faceEle.makeUpType = makeUpType;
                faceEle.filterType = json.optInt("Filter");
                faceEle.orga[0] = json.optInt("FaceMeshParameter");
            } else {

                faceEle = new FaceEle();
                faceEle.isWarp = false;
                faceEle.makeUpType = makeUpType;
                faceEle.filterType = json.optInt("Filter");
                faceEle.scImg = json.optString("SCName");
                boolean isBubble = false;
                if (!TextUtils.isEmpty(faceEle.scImg)) {
                    isBubble = faceEle.scImg.contains("bub");
                }
                String orga = json.optString("ORGBA");
                if (!TextUtils.isEmpty(orga)) {
                    // Each list ends with one extra character that is dropped before splitting,
                    // and at most five values are kept. Example: "10,20,30,40,50," gives orga
                    // {10,20,30,40,50}, and with factor 1.5 orga[0] becomes 15.
                    orga = orga.substring(0, orga.length() - 1);
                    String[] orgas = orga.split(",");
                    for (int i = 0; i < orgas.length && i < faceEle.orga.length; i++) {
                        faceEle.orga[i] = Integer.parseInt(orgas[i]);
                    }
                    // scale the first value by factor unless the element is a bubble
                    if (!isBubble) {
                        faceEle.orga[0] = (int) (faceEle.orga[0] * factor);
                    }
                }
                String scSize = json.optString("Rect");
                if (!TextUtils.isEmpty(scSize)) {
                    scSize = scSize.substring(0, scSize.length() - 1);
                    String[] scsizes = scSize.split(",");
                    // At most four Rect values are kept; extra entries are ignored and missing
                    // ones stay 0.
                    for (int i = 0; i < scsizes.length && i < faceEle.scSize.length; i++) {
                        faceEle.scSize[i] = Integer.parseInt(scsizes[i]);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return faceEle;
    }

  	@Override
    public String toString() {
        return "FaceEle{" +
				"scImg='" + scImg + '\'' +
				", orga=" + Arrays.toString(orga) +
				", scSize=" + Arrays.toString(scSize) +
				", filterType=" + filterType +
				", makeUpType=" + makeUpType +
				", isWarp=" + isWarp +
				'}';
    }
}
