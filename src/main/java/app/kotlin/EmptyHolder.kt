/*
 * Declares a stateless singleton object that has no members.
 */
package app.kotlin

public object EmptyHolder
