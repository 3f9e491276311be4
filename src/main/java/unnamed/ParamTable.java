package unnamed;

import java.util.Hashtable;

/**
 * Hashtable subclass without additions of its own.
 */
public final class ParamTable extends Hashtable {

}
