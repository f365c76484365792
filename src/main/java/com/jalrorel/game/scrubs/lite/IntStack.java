package com.jalrorel.game.scrubs.lite;

// A bounded stack of ints; when full, a push drops the oldest one. Empty: pop and peek give -1
final class IntStack {
	private final int[] items;
	int size;

	IntStack(int capacity) {
		items = new int[capacity];
	}

	final void push(int value) {
		if (size == items.length)
			System.arraycopy(items, 1, items, 0, --size);
		items[size++] = value;
	}

	final int pop() {
		return size == 0 ? -1 : items[--size];
	}

	final int peek() {
		return size == 0 ? -1 : items[size - 1];
	}
}
