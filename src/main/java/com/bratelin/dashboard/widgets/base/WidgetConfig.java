/*
 * Holds on/off visibility flags for a widget's buttons, footer summary and header view. A config
 * comes from the no-argument constructor, from defaultConfig, or from Builder, whose setters chain
 * and whose build copies every flag into a new WidgetConfig. These three sources differ only in
 * the header flag: the bare constructor leaves it false, while defaultConfig and a fresh Builder
 * make it true.
 */
package com.bratelin.dashboard.widgets.base;

import java.io.Serializable;

public class WidgetConfig {

	/**
	 * 是否显示添加数据的按钮
	 */
	public boolean isAddButtonVisible = false;

	/**
	 * 是否显示搜索的按钮
	 */
	public boolean isSearchButtonVisible = false;

	/**
	 * 是否显示过滤器的按钮
	 */
	public boolean isFilterButtonVisible = false;

	/**
	 * 是否显示查看详情的按钮
	 */
	public boolean isViewDetailButtonVisible = false;

	/**
	 * 是否显示下钻的按钮
	 */
	public boolean isDrillButtonVisible = false;

	/**
	 * 是否显示全屏展示按钮
	 */
	public boolean isTopFullScreenButtonVisible = false;

	/**
	 * 是否显示汇总条（摘要）
	 */
	public boolean isFooterVisible = false;

	/**
	 * 是否显示Header View
	 */
	public boolean isHeaderVisible = false;

	public WidgetConfig() {

	}

	/**
	 * Copies each of the eight flags from the builder, so later changes to the builder do not
	 * affect this config.
	 */
	public WidgetConfig(Builder builder) {
		this.isAddButtonVisible = builder.isAddButtonVisible;
		this.isSearchButtonVisible = builder.isSearchButtonVisible;
		this.isFilterButtonVisible = builder.isFilterButtonVisible;
		this.isViewDetailButtonVisible = builder.isViewDetailButtonVisible;
		this.isDrillButtonVisible = builder.isDrillButtonVisible;
		this.isTopFullScreenButtonVisible = builder.isTopFullScreenButtonVisible;
		this.isFooterVisible = builder.isFooterVisible;
		this.isHeaderVisible = builder.isHeaderVisible;
	}

	/**
	 * Same as the no-argument constructor except that the header is shown; every other flag is set
	 * to false explicitly.
	 */
	public static WidgetConfig defaultConfig() {
		WidgetConfig config = new WidgetConfig();

		config.isAddButtonVisible = false;
		config.isFooterVisible = false;
		config.isTopFullScreenButtonVisible = false;

		config.isDrillButtonVisible = false;
		config.isViewDetailButtonVisible = false;
		config.isFilterButtonVisible = false;
		config.isSearchButtonVisible = false;
		config.isHeaderVisible = true;

		return config;
	}

	/**
	 * Its defaults match defaultConfig, with all flags false except isHeaderVisible; each setter
	 * returns the builder so calls can be chained before build.
	 */
	public static class Builder implements Serializable {

		public boolean isAddButtonVisible = false;
		public boolean isSearchButtonVisible = false;
		public boolean isFilterButtonVisible = false;
		public boolean isViewDetailButtonVisible = false;

		public boolean isDrillButtonVisible = false;
		public boolean isTopFullScreenButtonVisible = false;
		public boolean isFooterVisible = false;
		public boolean isHeaderVisible = true;

		public Builder setAddButtonVisible(boolean addButtonVisible) {
			this.isAddButtonVisible = addButtonVisible;
			return this;
		}

		public Builder setSearchButtonVisible(boolean searchButtonVisible) {
			this.isSearchButtonVisible = searchButtonVisible;
			return this;
		}

		public Builder setFilterButtonVisible(boolean filterButtonVisible) {
			this.isFilterButtonVisible = filterButtonVisible;
			return this;
		}

		public Builder setViewDetailButtonVisible(
				boolean viewDetailButtonVisible) {
			this.isViewDetailButtonVisible = viewDetailButtonVisible;
			return this;
		}

		/**
		 * Despite its name, this sets isDrillButtonVisible, the same flag the config reads as
		 * drill button visibility.
		 */
		public Builder setDrillButtonEnabled(boolean drillButtonEnabled) {
			this.isDrillButtonVisible = drillButtonEnabled;
			return this;
		}

		public Builder setTopFullScreenButtonVisible(
				boolean topFullScreenButtonVisible) {
			this.isTopFullScreenButtonVisible = topFullScreenButtonVisible;
			return this;
		}

		public Builder setFooterVisible(boolean isFooterVisible) {
			this.isFooterVisible = isFooterVisible;
			return this;
		}

		public Builder setHeaderVisible(boolean isHeaderVisible) {
			this.isHeaderVisible = isHeaderVisible;
			return this;
		}

		/**
		 * Each call makes a new config from the builder's current flags, so one builder can
		 * produce several configs.
		 */
		public WidgetConfig build() {
			return new WidgetConfig(this);
		}
	}

}
