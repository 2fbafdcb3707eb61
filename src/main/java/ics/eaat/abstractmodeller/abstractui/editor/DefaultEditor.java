/*
 * A MetaCanvasBase editor that adds no behavior of its own.
 */
package ics.eaat.abstractmodeller.abstractui.editor;

import ics.eaat.abstractcanvas.*;

public class DefaultEditor extends MetaCanvasBase {
}
