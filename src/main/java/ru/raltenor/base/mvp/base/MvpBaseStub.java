/*
 * Declares a package-private class that has no members of its own.
 */
package ru.raltenor.base.mvp.base;

class MvpBaseStub {
}
