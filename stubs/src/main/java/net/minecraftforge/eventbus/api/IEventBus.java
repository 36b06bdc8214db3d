// Stand-in for Forge's IEventBus: handlers registered by object, class or lambda; post calls those whose event type matches.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.jodah.typetools.TypeResolver;

public interface IEventBus {
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /**
     * Returns nothing and has no cancellation, unlike Forge's post, which returns whether the
     * event was cancelled.
     */
    void post(Event event);

    /** The plain bus. */
    static IEventBus create() {
        return new IEventBus() {
            private final List<Class<?>> types = new ArrayList<>();
            private final List<Consumer<Event>> listeners = new ArrayList<>();

            @Override
            public void register(Object target) {
                boolean statics = target instanceof Class<?>;
                Class<?> type = statics ? (Class<?>) target : target.getClass();
                for (Method method : type.getMethods()) {
                    // A method with the wrong static-ness or parameter count is skipped silently
                    // here; Forge throws IllegalArgumentException instead.
                    if (!method.isAnnotationPresent(SubscribeEvent.class)
                            || Modifier.isStatic(method.getModifiers()) != statics
                            || method.getParameterCount() != 1) continue;
                    types.add(method.getParameterTypes()[0]);
                    listeners.add(event -> {
                        try {
                            method.invoke(statics ? null : target, event);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
                        }
                    });
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T extends Event> void addListener(Consumer<T> listener) {
                types.add(TypeResolver.resolveRawArgument(Consumer.class, listener.getClass()));
                listeners.add(event -> listener.accept((T) event));
            }

            @Override
            public void post(Event event) {
                for (int i = 0; i < listeners.size(); i++) {
                    if (types.get(i).isInstance(event)) listeners.get(i).accept(event);
                }
            }
        };
    }
}
