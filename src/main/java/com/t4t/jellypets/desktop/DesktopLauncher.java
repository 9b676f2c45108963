package com.t4t.jellypets.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.t4t.jellypets.IDialog;
import com.t4t.jellypets.JellyPets;

/**
 * Desktop start: one 480x800 window showing the game's 720x1200 virtual screen. The desktop's
 * dialog prints its message to the console.
 */
public class DesktopLauncher implements IDialog {

    public static void main(String[] args) {
        new Lwjgl3Application(new JellyPets(new StandInPlatformResolver(), new DesktopLauncher()), configuration());
    }

    public static Lwjgl3ApplicationConfiguration configuration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Jelly Pets");
        config.setWindowedMode(480, 800);
        config.setResizable(false);
        return config;
    }

    @Override
    public void showDialog(String message) {
        System.out.println(message);
    }
}
