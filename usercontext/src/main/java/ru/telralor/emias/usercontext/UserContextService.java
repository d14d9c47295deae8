package ru.telralor.emias.usercontext;

/** Сервис работы с контекстом пользователя */
public interface UserContextService {

    /**
     * Takes no arguments, so each implementation decides whose context it returns.
     */
    UserContext getUserContext();

}
