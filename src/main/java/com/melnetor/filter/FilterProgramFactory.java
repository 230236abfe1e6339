/*
 * Chooses the program subclass from the filter's name. Names in the first list get a
 * RotateProgram, names in the second a MultiExpoProgram, and any other name a plain FilterProgram.
 * Matching is exact and case-sensitive, and the first list is checked first.
 */
package com.melnetor.filter;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class FilterProgramFactory {

    private static final List<String> sunnyBelieveNames = Arrays.asList("Sunny", "Magic", "Believe");
    private static final List<String> multiExpoNames = Arrays.asList("Utopia", "Eden", "Stray", "Graffiti", "Starry", "Dew", "Neon", "Aurora","Belle","Elsa","Ariel");

    public static FilterProgram createProgram(FilterItem filter) {
        FilterProgram program;
        if (sunnyBelieveNames.contains(filter.getName())) {
            Log.d("FilterProgramFactory", "rotate program");
            program = new RotateProgram(filter);
        }
        else if (multiExpoNames.contains(filter.getName())) {
            Log.d("FilterProgramFactory", "mult expo program");
            program = new MultiExpoProgram(filter);
        }
        else {
            Log.d("FilterProgramFactory", "normal program");
            program = new FilterProgram(filter);
        }
        return program;
    }
}
