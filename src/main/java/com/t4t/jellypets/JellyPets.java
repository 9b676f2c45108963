/*
 * Game entry point that holds the platform resolver and dialog passed to its constructor and asks
 * the resolver to initialise ads right away. When create runs, it opens MainMenuScreen. Screens
 * reach both helpers through its getters.
 */
package com.t4t.jellypets;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Game;

public class JellyPets extends Game implements ApplicationListener {

	private final IDialog dialog;
	private PlatformResolver actionResolver;

    public JellyPets(PlatformResolver actionResolver, IDialog dialog) {
    	this.actionResolver = actionResolver;
		this.dialog = dialog;
		this.getPlatformResolver().initaializeAds();
    }

	@Override
	public void create() {
		setScreen(new MainMenuScreen(this));
	}

	@Override
	public void dispose() {
		super.dispose();		
	}

	public PlatformResolver getPlatformResolver() {
		return actionResolver;
	}

	public IDialog getDialog() {
		return dialog;
	}

}
