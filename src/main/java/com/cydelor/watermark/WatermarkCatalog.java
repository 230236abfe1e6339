/*
 * Builds, once, the list of watermark entries shown by the picker. resIds and thumbIds are
 * parallel arrays of equal length, so index i pairs a full-size resource with its thumbnail, and
 * that index becomes the row position in the adapter. Per-resource override maps are filled on the
 * first call, and each entry found for a resource id replaces the matching Builder default. Later
 * calls return the same cached list.
 */
package com.cydelor.watermark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WatermarkCatalog {

    /**
     * Order here sets list order; any change must be mirrored in thumbIds at the same index.
     */
    private static int[] resIds = {
            R.drawable.water_editor,
            R.mipmap.wartermark_01,
            R.mipmap.wartermark_16,
            R.mipmap.wartermark_12,//3
            R.mipmap.wartermark_14,//4
            R.mipmap.wartermark_13,
            R.mipmap.wartermark_15,//6
            R.mipmap.wartermark_06,//7
            R.mipmap.wartermark_02,
            R.mipmap.wartermark_03,
            R.mipmap.wartermark_08,
            R.mipmap.wartermark_11
    };

    private static int[] thumbIds = {
            R.drawable.water_editor,
            R.mipmap.markthumb_01,
            R.mipmap.markthumb_16,
            R.mipmap.markthumb_12,//3
            R.mipmap.markthumb_14,//4
            R.mipmap.markthumb_13,
            R.mipmap.markthumb_15,//6
            R.mipmap.markthumb_06,//7
            R.mipmap.markthumb_02,
            R.mipmap.markthumb_03,
            R.mipmap.markthumb_08,
            R.mipmap.markthumb_11
    };

    /**
     * Shared cache returned to every caller, so changes made through the returned list affect all
     * later callers.
     */
    private static List<WatermarkItem>items = new ArrayList<WatermarkItem>();

    /**
     * Keyed by full-size resource id; values become the item's paddingLeft.
     */
    private static Map<Integer, Integer>sizeOverrides = new HashMap<>();

    private static Map<Integer, Integer>offsetOverrides = new HashMap<>();

    /**
     * Values replace the item's sizeRatio, the divisor WatermarkUtils uses to size the mark.
     */
    private static Map<Integer, Float>scaleOverrides = new HashMap<>();

    public static List<WatermarkItem> getWatermarks(){
        // An empty cache is the only trigger for building, so the overrides and items are filled
        // on the first call only.
        if(items.size()==0){
            initOverrides();
            WatermarkItem.Builder builder;
            for(int i=0;i<resIds.length;i++){
                builder = new WatermarkItem.Builder(resIds[i], thumbIds[i]);

                // Resources missing from a map keep the Builder default. For example,
                // wartermark_01 keeps paddingLeft 15, paddingBottom 20 and sizeRatio 30, while
                // wartermark_03 gets paddingLeft 25 and sizeRatio 25.
                if(sizeOverrides.get(resIds[i]) != null){
                    builder.setPaddingLeft(sizeOverrides.get(resIds[i]));
                }

                if(offsetOverrides.get(resIds[i]) != null){
                    builder.setPaddingBottom(offsetOverrides.get(resIds[i]));
                }

                if(scaleOverrides.get(resIds[i]) != null){
                    builder.setSizeRatio(scaleOverrides.get(resIds[i]));
                }

                items.add(builder.build());
            }
            return items;
        }else{
            return items;
        }
    }

    /**
     * wartermark_02, wartermark_13 and wartermark_15 get only a paddingLeft override, so their
     * sizeRatio stays 30.
     */
    private static void initOverrides(){
        sizeOverrides.put(R.mipmap.wartermark_02, 3);
        sizeOverrides.put(R.mipmap.wartermark_03, 25);
        sizeOverrides.put(R.mipmap.wartermark_06, 8);
        sizeOverrides.put(R.mipmap.wartermark_08, 20);
        sizeOverrides.put(R.mipmap.wartermark_11, 25);
        sizeOverrides.put(R.mipmap.wartermark_12, 25);
        sizeOverrides.put(R.mipmap.wartermark_13, 25);
        sizeOverrides.put(R.mipmap.wartermark_14, 25);
        sizeOverrides.put(R.mipmap.wartermark_15, 25);
        sizeOverrides.put(R.mipmap.wartermark_16, 25);

        scaleOverrides.put(R.mipmap.wartermark_03, 25f);
        scaleOverrides.put(R.mipmap.wartermark_06, 20f);
        scaleOverrides.put(R.mipmap.wartermark_08, 25f);
        scaleOverrides.put(R.mipmap.wartermark_11, 25f);
        scaleOverrides.put(R.mipmap.wartermark_12, 25f);
        scaleOverrides.put(R.mipmap.wartermark_14, 22f);
        scaleOverrides.put(R.mipmap.wartermark_16, 25f);
    }

}
