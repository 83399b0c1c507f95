/*
 * Builds objects by reflection from an array whose first element is the class and whose remaining
 * elements are constructor arguments. It takes the first public constructor with the same
 * parameter count whose types accept the arguments, and fails with IllegalArgumentException when
 * none does or construction throws.
 */
package de.eq3.lib.util.dynamics;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Arrays;

/**
 * Creates instances through the constructor that matches the arguments.
 */
public final class GenericFactory {

    private GenericFactory() {
    }

    public static <T> T createInstance(Class<T> clazz) {
        // Passing the class alone means an empty argument list, so a public no-argument
        // constructor is required.
        return clazz.cast(createInstance(new Serializable[] { clazz }));
    }

    /**
     * @param classAndArguments the class, then the constructor's arguments
     */
    public static Object createInstance(Serializable[] classAndArguments) {
        Class<?> clazz = (Class<?>) classAndArguments[0];
        // Removes the class from the front of the array. A one-element array gives zero arguments.
        Object[] args = Arrays.copyOfRange(classAndArguments, 1, classAndArguments.length);
        // getConstructors lists only public constructors, in no guaranteed order. If several
        // match, which one is used is not fixed.
        for (Constructor<?> constructor : clazz.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length == args.length && matches(types, args)) {
                try {
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    // Also covers exceptions thrown by the constructor itself, which arrive as
                    // InvocationTargetException.
                    throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
                }
            }
        }
        throw new IllegalArgumentException("No matching constructor in " + clazz.getName());
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            // A null argument matches any parameter type. A primitive parameter type such as int
            // never passes isInstance, so it rejects every non-null argument.
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
