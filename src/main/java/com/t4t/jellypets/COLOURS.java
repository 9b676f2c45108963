/*
 * Names block kinds; HelpScreen relies on the first five ordinals matching its texture order.
 */
package com.t4t.jellypets;

public enum COLOURS {
	GREEN,
	RED,
	YELLOW,
	PINK,
	BLUE,
	SUPER_HORIZONTAL,
	SUPER_VERTICAL,
	SUPER_2WAYS,
	SUPER_TIME,
    }
