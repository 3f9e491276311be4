package unnamed;

public interface Tagged {

    /**
     * An interface field, so it is static final and computed once, when Tagged is first
     * initialised.
     */
    String classTag = (dp.a == null ? (dp.a = dp.a("do")) : dp.a).getName();
}
