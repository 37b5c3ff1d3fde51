/*
 * Holds a parent screen reference and an index that starts at -1.
 */
package unnamed;

public abstract class StateBase
{
   public Screen parent;
   public int index = -1;

}
