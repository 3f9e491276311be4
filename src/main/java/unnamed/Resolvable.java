/*
 * Anything that can produce an object on demand via resolve.
 */
package unnamed;

public interface Resolvable
{
    Object resolve();
}
