package com.teldefen.mdimobilelib.views.revealmenu;

/**
 * Implemented by the app, to hear what happens in its MdiRevealMenu.
 */
public interface IMdiRevealMenuDelegate {

    void nativeShellMenuWillClose();

    void nativeShellMenuClosed();

    void nativeShellMenuOpened();

    void buttonEngaged(Object sender, String action, String title);
}
