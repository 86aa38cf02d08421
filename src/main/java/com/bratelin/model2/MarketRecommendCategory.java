package com.bratelin.model2;

import java.util.List;

/**
 * A recommended template package offered at first start: its name, id and a glimpse of its tables.
 */
public class MarketRecommendCategory {
    private String name;
    private int package_id;
    private List<MarketCategoryGroup.App> tables_shot;

    public String getName() {
        return name;
    }

    public int getPackage_id() {
        return package_id;
    }

    public List<MarketCategoryGroup.App> getTables_shot() {
        return tables_shot;
    }
}
