// Stand-in for Vault's Chat: no chat plugin is hooked.
package net.milkbowl.vault.chat;

public interface Chat {
}
