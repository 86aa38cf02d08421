/*
 * Holds a named group of market categories, each with template packages that list their apps,
 * icons and screenshot links per platform. The categories exist both as a list and as JSON text.
 * Each getter builds its own form from the other the first time its form is empty, and keeps that
 * form afterwards. The two forms can therefore drift: setCategoriesString called after the list
 * was built leaves getCategories returning the old list.
 */
package com.bratelin.model2;

import com.jalsalio.sdk.JsonParser;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A group of template categories of the market, stored by MarketDao with its categories as their
 * JSON string (categoriesString).
 */
public class MarketCategoryGroup implements Serializable {
    private Long id;
    private String name;
    private List<Category> categories;
    private String categoriesString;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Category> getCategories() {
        if (categories == null && categoriesString != null) {
            // Arrays.asList gives a fixed-size list backed by the parsed array, so add or remove
            // on the result throws UnsupportedOperationException.
            categories = Arrays.asList(JsonParser.fromJson(categoriesString, Category[].class));
        }
        return categories;
    }

    public String getCategoriesString() {
        if (categoriesString == null && categories != null) {
            // Serializes the list only when no text is held yet; text already set is returned even
            // if the list was built from something else.
            categoriesString = JsonParser.toJson(categories);
        }
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        // Replaces only the text and leaves any list already built in place.
        this.categoriesString = categoriesString;
    }

    /**
     * A category and its template packages.
     */
    public static class Category implements Serializable {
        private String name;
        private List<Package> packages;

        public String getName() {
            return name;
        }

        public List<Package> getPackages() {
            return packages;
        }
    }

    /**
     * A template package: its apps, their icons and the screenshots per platform.
     */
    public static class Package implements Serializable {
        private int packageId;
        private String name;
        private String description;
        private int appCount;
        private List<Table.Icon> icons;
        /**
         * App here is the nested MarketCategoryGroup.App, which shadows the model2 App inside this
         * class.
         */
        private List<App> apps;
        private List<String> androidImages;
        private List<String> iosImages;
        private List<String> webImages;

        public int getPackageId() {
            return packageId;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public int getAppCount() {
            return appCount;
        }

        public List<Table.Icon> getIcons() {
            return icons;
        }

        public List<App> getApps() {
            return apps;
        }

        public List<String> getAndroid_images() {
            return androidImages;
        }

        public List<String> getIos_images() {
            return iosImages;
        }

        public List<String> getWeb_images() {
            return webImages;
        }
    }

    /**
     * An app of a package, as the market shows it: name and icon.
     */
    public static class App implements Serializable {
        private String name;
        /**
         * Uses the same Table.Icon type as a package's icons list.
         */
        private Table.Icon icon;

        public String getName() {
            return name;
        }

        public Table.Icon getIcon() {
            return icon;
        }
    }
}
