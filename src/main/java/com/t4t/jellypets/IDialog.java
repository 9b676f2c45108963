/*
 * Contract for anything that can display a message string as a dialog.
 */
package com.t4t.jellypets;

public interface IDialog {
	
	public void showDialog(String message);

}
