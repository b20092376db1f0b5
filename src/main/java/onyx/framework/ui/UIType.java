package onyx.framework.ui;

/**
 * The kind of user interface a proxy provider is asked to build: the normal panel, a modal
 * (dialog) form or a compact form.
 */
public enum UIType {
	UI_NORMAL,
	UI_MODAL,
	UI_COMPACT
}
