/*
 * Growable int array used as the assembler's code buffer; it starts at 10000 slots and doubles
 * when full. get and set check only the array bounds, not size.
 */
package com.cyvilin.minerva;

final class IntList {
	private int[] items;
	private int capacity;
	private int size = 0;

	IntList() {
		capacity = 10000;
		items = new int[capacity];
	}

	int size() {
		return size;
	}

	void push(int n) {
		if (size >= capacity) {
			capacity = capacity * 2;
			int[] new_items = new int[capacity];
			System.arraycopy(items, 0, new_items, 0, size);
			items = new_items;
		}
		items[size++] = n;
	}

	int get(int index) {
		return items[index];
	}

	void set(int n, int index) {
		items[index] = n;
	}
}
