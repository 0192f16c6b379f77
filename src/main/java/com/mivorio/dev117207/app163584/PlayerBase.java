/*
 * Empty abstract base type that declares no members.
 */
package com.mivorio.dev117207.app163584;

public abstract class PlayerBase {
}
