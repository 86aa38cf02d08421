/*
 * Generic filter configuration made of two lists, preset and em, of BaseSet entries. Each entry
 * pairs a title with a BaseFilter typed by a BaseValues subtype. Both lists start null rather than
 * empty, so readers must check for null.
 */
package com.bratelin.model2.config.base;

import java.io.Serializable;
import java.util.List;

public class BaseConfig<T extends BaseValues> implements Serializable {
    protected List<BaseSet<T>> preset = null;
    protected List<BaseSet<T>> em = null;


    public List<BaseSet<T>> getEm() {
        return em;
    }

    public void setEm(List<BaseSet<T>> em) {
        this.em = em;
    }

    public List<BaseSet<T>> getPreset() {
        return preset;
    }

    public void setPreset(List<BaseSet<T>> preset) {
        this.preset = preset;
    }

    /**
     * Includes preset but not em in the printed text.
     */
    @Override
    public String toString() {
        return "BaseConfig{" +
                "preset=" + preset +
                ", is_set=2131822255" +
                '}';
    }

    /**
     * One named filter choice: the title and the BaseFilter that go with it, typed by the same
     * BaseValues subtype as the enclosing config.
     */
    public static class BaseSet<T extends BaseValues> implements Serializable {
        protected String title;
        protected BaseFilter<T> filter;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public BaseFilter<T> getFilter() {
            return filter;
        }

        public void setFilter(BaseFilter<T> filter) {
            this.filter = filter;
        }

        @Override
        public String toString() {
            return "BaseSet{" +
                    "title='" + title + '\'' +
                    ", filter=" + filter +
                    '}';
        }
    }
}
