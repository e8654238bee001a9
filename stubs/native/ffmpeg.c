/*
 * Stand-in for the native "ffmpeg" library that org.wi.androidffmpeg.FFmpegCmd loads: instead of
 * linking ffmpeg's code it runs Debian's ffmpeg program (apt-get install ffmpeg) as a child
 * process. FFMPEG_PROGRAM in the environment names another program; the default is "ffmpeg" on
 * the PATH.
 */
#include <spawn.h>
#include <stdlib.h>
#include <sys/wait.h>
#include <fcntl.h>

extern char **environ;

/*
 * Runs the program with argv (argv[0] is replaced by the program, argv ends with NULL), stdin from
 * /dev/null, and waits. Returns its exit status, or -1 when it could not run or was killed.
 */
int ffmpeg_exec(char **argv)
{
    const char *program = getenv("FFMPEG_PROGRAM");
    posix_spawn_file_actions_t actions;
    pid_t pid;
    int status = 0;
    int rc;

    if (program == NULL || program[0] == '\0') {
        program = "ffmpeg";
    }
    argv[0] = (char *) program;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", O_RDONLY, 0);
    rc = posix_spawnp(&pid, program, &actions, NULL, argv, environ);
    posix_spawn_file_actions_destroy(&actions);
    if (rc != 0) {
        return -1;
    }
    while (waitpid(pid, &status, 0) < 0) {
    }
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}
