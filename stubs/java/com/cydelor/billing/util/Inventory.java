// Stand-in for the in-app billing service's inventory: the SKUs that the user owns.
package com.cydelor.billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    private final List<String> owned;

    Inventory(List<String> owned) {
        this.owned = owned;
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(owned);
    }
}
