package core;

/** HatipViewPlugin'in boş eşlik nesnesi. */
public final class ViewPluginCompanion {
}
