/* Instrument stand-in: LD_PRELOAD library. A pseudo-terminal has no modem lines (RTS/DTR), so
 * the TIOCMGET/TIOCMSET/TIOCMBIS/TIOCMBIC ioctls fail on it and jssc's setParams returns false.
 * Where the real call fails on a terminal, these calls succeed on a kept line state instead.
 * Built by stubs/instrumento.sh; not part of the program. */
#define _GNU_SOURCE
#include <dlfcn.h>
#include <stdarg.h>
#include <sys/ioctl.h>
#include <unistd.h>

static int lines = TIOCM_DTR | TIOCM_RTS;

int ioctl(int fd, unsigned long req, ...)
{
	static int (*real)(int, unsigned long, ...);
	va_list ap;
	va_start(ap, req);
	void *arg = va_arg(ap, void *);
	va_end(ap);
	if (!real)
		real = (int (*)(int, unsigned long, ...))dlsym(RTLD_NEXT, "ioctl");
	int r = real(fd, req, arg);
	if (r == 0 || !isatty(fd))
		return r;
	switch (req) {
	case TIOCMGET: *(int *)arg = lines; return 0;
	case TIOCMSET: lines = *(int *)arg; return 0;
	case TIOCMBIS: lines |= *(int *)arg; return 0;
	case TIOCMBIC: lines &= ~*(int *)arg; return 0;
	}
	return r;
}
