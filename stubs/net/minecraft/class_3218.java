// Stand-in for Minecraft's ServerWorld (class_3218): its entities, game rules, border and build height.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class class_3218 {
    public final String name;
    public final List<class_1297> entities = new ArrayList<>();
    private final class_1928 rules = new class_1928();
    private final class_2784 border = new class_2784(29999984);
    private final int bottom;
    private final int top;

    public class_3218(String name, int bottom, int top) {
        this.name = name;
        this.bottom = bottom;
        this.top = top;
    }

    public class_1928 method_8450() {
        return rules;
    }

    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        // Entities match here by their position inside the box, whereas Minecraft tests each
        // entity's bounding box against it.
        return entities.stream().filter(e -> type.isInstance(e) && !e.method_31481() && box.contains(e))
                .map(type::cast).filter(predicate).toList();
    }

    public class_2784 method_8621() {
        return border;
    }

    public int method_31607() {
        return bottom;
    }

    public int method_31600() {
        return top;
    }
}
