/*
 * Exercises docThreadControl on its own, enrolling entries whose values are all null.
 */
package doc.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class docThreadControlTest {

	@Test
	public void temporaryDatabasesAreTakenFreedAndTakenAgain() {
		docThreadControl control = new docThreadControl(3, 2);
		String a = control.enroll(null, null, null, null, null, null);
		String b = control.enroll(null, null, null, null, null, null);
		// With two slots, each getTempDB takes the lowest free index. A third call finds none and
		// returns null, and after freeDBnr(0) slot 0 is handed out again, here to b.
		assertEquals("doccms3tdb0", control.getTempDB(a));
		assertEquals("doccms3tdb1", control.getTempDB(b));
		assertNull(control.getTempDB(a));
		control.freeDBnr(0);
		assertEquals("doccms3tdb0", control.getTempDB(b));
	}

	@Test
	public void abortWakesSuspendedEntry() {
		docThreadControl control = new docThreadControl(0, 5);
		String id = control.enroll(null, null, null, null, null, null);
		// resume needs a suspended entry, and abort clears suspended, so resume fails both before
		// suspend and after abort.
		assertNull(control.resume(id));
		assertSame(id, control.suspend(id));
		control.abort(id);
		assertFalse(control.isSuspended(id));
		assertTrue(control.isAborted(id));
		assertNull(control.resume(id));
	}
}
