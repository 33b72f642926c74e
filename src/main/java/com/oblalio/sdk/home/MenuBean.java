package com.oblalio.sdk.home;

/**
 * One entry of the left menu: its type, the title shown for it, and the screen it opens.
 */
public class MenuBean {

	private MenuLeftFragment.MenuType type;
	private String name;
	private BaseMenuFragment bindFragment;

	public MenuBean(MenuLeftFragment.MenuType type, String name, BaseMenuFragment bindFragment) {
		this.type = type;
		this.name = name;
		this.bindFragment = bindFragment;
	}

	public MenuLeftFragment.MenuType getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public BaseMenuFragment getBindFragment() {
		return bindFragment;
	}
}
