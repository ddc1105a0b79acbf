/*
 * Checks that EventosControl listeners can add or remove listeners from inside their own callback
 * without upsetting the round being dispatched.
 */
package comun;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class EventosControlTest {

	/** Anota su nombre en cada evento y luego hace lo que le toque con el despachador. */
	static ChangeEventListener<String> oyente(String nombre, List<String> avisos, Consumer<EventosControl<String>> accion) {
		return new ChangeEventListener<String>() {
			public void onEvento(Event<String> ev) {
				avisos.add(nombre);
				accion.accept(ev.getEventosControl());
			}
			public void onFinish(Event<String> ev) {
			}
		};
	}

	@Test
	void unOyentePuedeQuitarseOAgregarOtroMientrasSeAvisa() {
		List<String> avisos = new ArrayList<>();
		EventosControl<String> eventos = new EventosControl<>("fuente", "prueba");
		ChangeEventListener<String> nuevo = oyente("nuevo", avisos, e -> {});
		List<ChangeEventListener<String>> quitar = new ArrayList<>();
		// Held in a list so that its own lambda can reach the listener and remove it.
		quitar.add(oyente("se quita", avisos, e -> e.removeEventListener(quitar.get(0))));
		eventos.addEventListener(quitar.get(0));
		eventos.addEventListener(oyente("agrega", avisos, e -> { if (!e.getEventListeners().contains(nuevo)) e.addEventListener(nuevo); }));
		eventos.addEventListener(oyente("ultimo", avisos, e -> {}));
		// The first round reaches all three listeners registered beforehand, including the one
		// that removes itself; the listener added during the round is not told yet.
		eventos.setEvento();
		assertEquals(List.of("se quita", "agrega", "ultimo"), avisos);
		avisos.clear();
		// In the second round the removed listener is gone, and the one added last time comes
		// after those already registered.
		eventos.setEvento();
		assertEquals(List.of("agrega", "ultimo", "nuevo"), avisos);
	}
}
