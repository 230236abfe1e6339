/*
 * Tracks, per material ID, which groups of part IDs have been applied, so MakeUpEngine lets a
 * group's parts through only while its count is 1. checkAndMarkPart creates the state and starts
 * each newly seen group at 1. setPartCount and getPartCount then read or change that count, but
 * they match the whole group string rather than a single part ID. A separate list collects
 * landmark frames.
 */
package com.cydelor.engine;

import android.graphics.Point;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MakeUpTracker {

    public class LandmarkFrame {
        public Point[] points;

        public LandmarkFrame(Point[] points) {
            this.points = points;
        }
    }

    /**
     * Comma-separated part IDs; a part belongs to the first group listing it, and parts in no
     * group are never skipped.
     */
    String[] partGroups = {
            "2,7,8,107,108",
            "9,10",
            "101",
            "5",
            "3,28,103,78,104,105",
            "75,106,109,110,111"
    };

    public Map<String, MakeUpState> statesById = new HashMap<>();

    public LinkedList<LandmarkFrame> landmarkHistory = new LinkedList<>();

    // a part of a known group applies only while that group's count is 1
    public boolean checkAndMarkPart(String materialId, String partId) {
        boolean result = false;

        MakeUpState state = statesById.get(materialId);
        if(state == null)
            state = new MakeUpState();

        boolean isPartGroup = false;
        int groupIndex = 0;
        for(groupIndex = 0; groupIndex < partGroups.length; groupIndex++) {
            if(matchesGroup(partGroups[groupIndex], partId, true)) {
                isPartGroup = true;

                break;
            }
        }

        if(isPartGroup) {
            // Only the first sighting sets the count, so a count changed by setPartCount survives
            // later calls.
            if(state.counts.get(partGroups[groupIndex]) == null) {
                state.counts.put(partGroups[groupIndex], 1);
                state.order.add(partGroups[groupIndex]);
            }
        }

        statesById.put(materialId, state);

        if(isPartGroup) {
            Integer index = state.counts.get(partGroups[groupIndex]);
            if(index == 1)
                result = true;

        } else {
            result = true;
        }

        return result;
    }

    /**
     * partId must equal a whole group string: "9,10" returns its count, while "9" returns -1, as
     * does an unknown material.
     */
    public int getPartCount(String materialId, String partId) {
        MakeUpState state = statesById.get(materialId);
        if(state != null) {
            for(int i = 0; i < partGroups.length; i++) {
                if(matchesGroup(partGroups[i], partId, false)) {
                    Integer count = state.counts.get(partGroups[i]);
                    if(count != null)
                        return count;
                    else
                        return -1;
                }
            }
        }

        return -1;
    }

    /**
     * With split, partId must equal one comma-separated entry; without it, the whole group string.
     */
    private boolean matchesGroup(String group, String partId, boolean split) {
        boolean result = false;

        if(split) {
            String[] groupParts = group.split(",");
            for(int i = 0; i < groupParts.length; i++) {
                if(groupParts[i].equals(partId)) {
                    result = true;

                    break;
                }
            }
        } else {
            result = group.equals(partId);
        }

        return result;
    }

    /**
     * Does nothing until checkAndMarkPart has created state for the material; any count other than
     * 1 makes that group's parts be skipped.
     */
    public void setPartCount(String materialId, String partId, int count) {
        MakeUpState state = statesById.get(materialId);
        if(state != null) {
            for (int i = 0; i < partGroups.length; i++) {
                if (matchesGroup(partGroups[i], partId, false)) {
                    state.counts.put(partGroups[i], count);

                    break;
                }
            }
        }
    }

    /**
     * Stores the given array itself, not a copy.
     */
    public void addLandmarks(Point[] points) {
        landmarkHistory.add(new LandmarkFrame(points));
    }

    public void clearLandmarks() {
        if(landmarkHistory != null)
            landmarkHistory.clear();
    }
}
