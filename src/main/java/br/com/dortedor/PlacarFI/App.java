/*
 * Application subclass that adds no behaviour of its own.
 */
package br.com.dortedor.PlacarFI;

import android.app.Application;

public class App extends Application {

}
