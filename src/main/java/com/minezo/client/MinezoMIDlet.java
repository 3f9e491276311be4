/*
 * MIDlet entry point: startApp creates the shared AppController from this MIDlet and opens the
 * terms screen with it, while pauseApp and destroyApp do nothing.
 */
package com.minezo.client;

import javax.microedition.midlet.MIDlet;

import unnamed.TermsScreen;
import unnamed.AppController;

public class MinezoMIDlet extends MIDlet {

	public MinezoMIDlet() {
	}

	
	protected void destroyApp(boolean unconditional) {}
	protected void pauseApp() {}
	protected void startApp() {
		AppController app = AppController.init(this);
		new TermsScreen(app);
	}

}
