/*
 * Immutable copy of a CommandData descriptor. The constructor reads the type, id, extra-data flag,
 * symbol and title once and exposes them through getters. The CommandData type is translated into
 * this class's own CustomCommandType enum.
 */
package net.dalsalix.mc.model;

import commands.CommandData;

public class CustomCommand {

	private final CustomCommandType customCommandType;
	private final int customCommandId;
	private final boolean requiresExtraData;
	private final String commandSymbol;
	private final String defaultCommandTitle;

	public CustomCommand(CommandData commandData) {
		// Each known type is mapped by name. Any other value throws IllegalStateException, so no
		// instance is created with an unset type. A null type throws NullPointerException at the
		// switch.
		switch (commandData.getType()) {
			case OwnerMode:
				customCommandType = CustomCommandType.OwnerMode;
				break;
			case Unauthenticated:
				customCommandType = CustomCommandType.Unauthenticated;
				break;
			case Signed:
				customCommandType = CustomCommandType.Signed;
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + commandData.getType());
		}
		customCommandId = commandData.getId();
		requiresExtraData = commandData.requiresExtraData();
		commandSymbol = commandData.getSymbol();
		defaultCommandTitle = commandData.getTitle();
	}

	public String getCommandSymbol() {
		return commandSymbol;
	}

	public int getCustomCommandId() {
		return customCommandId;
	}

	public CustomCommandType getCustomCommandType() {
		return customCommandType;
	}

	public String getDefaultCommandTitle() {
		return defaultCommandTitle;
	}

	public boolean isRequiresExtraData() {
		return requiresExtraData;
	}

	public enum CustomCommandType {
		OwnerMode,
		Unauthenticated,
		Signed
	}
}
