package com.bririfen.cartech.wheelview;

import java.util.List;
import java.util.Map;

/** 滚轮数据适配器，Map项显示其schoolName */
public class ArrayWheelAdapter<T> {
	private List<T> items;

	public ArrayWheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.size();
	}

	public String getItem(int index) {
		T item = items.get(index);
		if (item instanceof Map) {
			return String.valueOf(((Map<?, ?>) item).get("schoolName"));
		}
		return String.valueOf(item);
	}
}
