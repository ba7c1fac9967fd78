/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package ru.raltenor.base.mvp.base;

class MvpBaseHolder {
}
