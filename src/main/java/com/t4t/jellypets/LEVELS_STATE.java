/*
 * Level states: closed, open, or one of three star ratings.
 */
package com.t4t.jellypets;

public enum LEVELS_STATE {
	CLOSE,
	OPEN,
	STAR_1,
	STAR_2,
	STAR_3,	
}
