/*
 * An empty package-private class with no fields or methods.
 */
package com.mivorio.dev331365.app440174;

final class MediaLibrary {
}
