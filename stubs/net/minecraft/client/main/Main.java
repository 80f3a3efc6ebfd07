// Stand-in for the game's launch, and the example that runs the mod in it. It does what Fabric Loader,
// the client and Mod Menu do, in that order: the loader has read the fabric.mod.json files and the
// mixin agent applies the mixins as classes load; start() creates the client (with its window), calls
// every "main" entrypoint, then every "client" one, and fires CLIENT_STARTED; main() then opens the
// settings screen of each mod with a "modmenu" entrypoint, as Mod Menu does, and shows it as text:
// what the screen extracts, then its buttons numbered. Typing a number presses that button; Done, or
// the end of input, ends the example.
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        Minecraft client = start();
        Screen modList = new Screen(Component.literal("Mods")) {};
        client.setScreenAndShow(modList);
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            Screen settings = api.getModConfigScreenFactory().create(modList);
            if (settings != null) {
                client.setScreenAndShow(settings);
            }
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        Screen shown = client.screen;
        if (shown != modList) {
            draw(shown);
        }
        while (shown != modList && client.screen == shown) {
            System.out.print("Button number: ");
            System.out.flush();
            String line = input.readLine();
            if (line == null) {
                break;
            }
            press(client, shown, line.trim());
        }
        System.out.println();
    }

    public static Minecraft start() {
        Minecraft client = new Minecraft();
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        return client;
    }

    private static void draw(Screen screen) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        screen.extractRenderState(graphics, 0, 0, 0.0f);
        System.out.println();
        graphics.lines().forEach(System.out::println);
        System.out.println();
        List<Button> buttons = screen.children();
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            System.out.println("  " + (i + 1) + ". " + button.getMessage().getString() + (button.active ? " (active)" : " (inactive)"));
        }
    }

    private static void press(Minecraft client, Screen screen, String typed) {
        List<Button> buttons = screen.children();
        int index;
        try {
            index = Integer.parseInt(typed) - 1;
        } catch (NumberFormatException e) {
            index = -1;
        }
        if (index < 0 || index >= buttons.size()) {
            System.out.println("No button " + typed + ": type a number from 1 to " + buttons.size() + ".");
        } else if (!buttons.get(index).active) {
            System.out.println("Button " + typed + " is inactive.");
        } else {
            buttons.get(index).onPress();
            if (client.screen == screen) {
                draw(screen);
            }
        }
    }
}
