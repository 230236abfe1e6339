/*
 * Per-material group counts keyed by group string, plus groups in first-seen order.
 */
package com.cydelor.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeUpState {
    public Map<String, Integer> counts = new HashMap<>();
    public List<String> order = new ArrayList<>();
}
