/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.t4t.jellypets;

public class GameLevel {

}
