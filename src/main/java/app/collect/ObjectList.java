/*
 * Names an untyped ArrayList of Object with no added behaviour.
 */
package app.collect;

import java.util.ArrayList;

public class ObjectList extends ArrayList<Object> {
}
